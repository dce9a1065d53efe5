// Stand-ins for the servers ZenvoNo talks to, which cannot be had here:
// - the GSM proxy, which places calls on the phone network: a small server on a loopback
//   port that speaks the project's protocol (GsmMessages in GenericCoder frames), checks
//   the login against its accounts, charges their balance and answers calls, SMS and
//   balance requests from what it receives;
// - the update server: answers the posted version with a download URL when the newest
//   version it is given is newer, else with a one-line message. It speaks HTTPS with a
//   certificate for the update host, kept in the key store that javax.net.ssl.keyStore names
//   (made with keytool when it is missing); the MIDlet reaches it as its HTTPS proxy
//   (-Dhttps.proxyHost=localhost -Dhttps.proxyPort=<port>) and trusts the same file as its
//   javax.net.ssl.trustStore.
// Usage: java standin.StandIns <gsm port> <http port> <newest version> <accounts file>
// The accounts file has an account a line: username;password;balance in cents
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.net.ssl.SSLContext;
import zenvono.GenericCoder;
import zenvono.GsmMessages;

public class StandIns {
	// money as the proxy sends it: millionths of a euro; balances in hundred-thousandths
	static final long SETUP_A = 10000, SETUP_B = 20000, TARIFF_A = 10000, TARIFF_B = 30000, INTERVAL = 60;
	static final long CALL_COST = SETUP_A + SETUP_B + TARIFF_A + TARIFF_B; // one interval
	static final long SMS_COST = 100000;
	static final int STEP_MS = 300, CALL_MS = 1500;
	static final String UPDATE_HOST = "gsm.voip-service.example";

	final Map<String, String> passwords = new HashMap<>();
	final Map<String, Long> balances = new HashMap<>(); // millionths of a euro
	private long lastCallId = 1000;
	private ServerSocket gsmSocket;
	private HttpsServer httpServer;
	private ServerSocket proxySocket;
	private Thread proxyAcceptor;

	public static void main(String[] args) throws Exception {
		StandIns standIns = new StandIns(Paths.get(args[3]).toString());
		standIns.startGsmProxy(Integer.parseInt(args[0]));
		standIns.startUpdateServer(Integer.parseInt(args[1]), args[2]);
		System.out.println("GSM proxy on localhost:" + args[0] + ", update server on localhost:" + args[1]);
	}

	public StandIns(String accountsFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
			String[] account = line.trim().split(";");
			if (account.length == 3) {
				passwords.put(account[0], account[1]);
				balances.put(account[0], Long.parseLong(account[2]) * 10000);
			}
		}
	}

	public synchronized long getBalance(String username) {
		return balances.get(username);
	}

	public int startGsmProxy(int port) throws IOException {
		gsmSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		acceptEach(gsmSocket, this::serve);
		return gsmSocket.getLocalPort();
	}

	// hands each connection to the server socket to the handler on a thread of its own
	private static Thread acceptEach(ServerSocket serverSocket, Consumer<Socket> handler) {
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket client = serverSocket.accept();
					new Thread(() -> handler.accept(client)).start();
				}
			} catch (IOException closed) {
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return acceptor;
	}

	public int startUpdateServer(int port, String newestVersion) throws Exception {
		String keyStore = System.getProperty("javax.net.ssl.keyStore");
		if (!new File(keyStore).exists()) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "update",
					"-keyalg", "RSA", "-dname", "CN=" + UPDATE_HOST, "-ext", "SAN=dns:" + UPDATE_HOST, "-validity", "3650",
					"-keystore", keyStore, "-storepass", System.getProperty("javax.net.ssl.keyStorePassword"))
					.inheritIO().start().waitFor();
		}
		httpServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
		httpServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		httpServer.createContext("/", exchange -> {
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String version = body.startsWith("version=") ? body.substring(8).trim() : "";
			String answer = compareVersions(newestVersion, version) > 0
					? "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/zenvono-" + newestVersion + ".jad"
					: "ZenvoNo " + version + " is the newest version.";
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Connection", "close"); // one check, one connection
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		httpServer.start();
		proxySocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		proxyAcceptor = acceptEach(proxySocket, client -> tunnel(client, httpServer.getAddress().getPort()));
		return proxySocket.getLocalPort();
	}

	// the proxy's part: take the CONNECT request, then pass the bytes both ways to the HTTPS server
	private static void tunnel(Socket client, int serverPort) {
		try (Socket socket = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
			InputStream in = socket.getInputStream();
			for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n');) {
				if (c != '\r') last = c;
			}
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread back = new Thread(() -> {
				try {
					pipe(server.getInputStream(), socket.getOutputStream());
				} catch (IOException closed) {
				}
			});
			back.start();
			pipe(in, server.getOutputStream());
		} catch (IOException closed) {
		}
	}

	// the proxy's port is shut, its accept ended, before the HTTPS server behind it stops
	public void stop() throws Exception {
		if (gsmSocket != null) gsmSocket.close();
		if (proxySocket != null) {
			proxySocket.close();
			proxyAcceptor.join();
		}
		if (httpServer != null) httpServer.stop(0);
	}

	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? parse(pa[i]) : 0, nb = i < pb.length ? parse(pb[i]) : 0;
			if (na != nb) return Integer.compare(na, nb);
		}
		return 0;
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
	}

	private static byte[] readAll(java.io.InputStream in) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		pipe(in, bytes);
		return bytes.toByteArray();
	}

	// one connection: hand out a call id, then answer the request that comes back
	private void serve(Socket client) {
		try (Socket socket = client) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			long callId;
			synchronized (this) {
				callId = ++lastCallId;
			}
			send(out, message(GsmMessages.MT_RequestIdToGsm, callId));
			GsmMessages request = receive(in);
			if (request == null) return;
			String username = request.tIE_UserDetails == null ? null : request.tIE_UserDetails.sUserName;
			if (username == null || !passwords.containsKey(username)
					|| !md5(callId + passwords.get(username)).equals(request.tIE_UserDetails.sHashResult)) {
				send(out, end(callId, GsmMessages.IDS_CAUSE_LOGIN_FAILED));
				return;
			}
			switch (request.iMessageType) {
			case GsmMessages.MT_StartCallToProxyRequest:
				call(socket, in, out, callId, username);
				break;
			case GsmMessages.MT_SendSms:
				sms(out, callId, username, request.tIE_Sms.sDestination);
				break;
			case GsmMessages.MT_UserBalanceRequest:
				GsmMessages balance = message(GsmMessages.MT_UserBalanceResponse, callId);
				balance.tIE_UserBalance = new GsmMessages.cl_UserBalance();
				balance.tIE_UserBalance.iBalance = getBalance(username) / 10;
				send(out, balance);
				break;
			}
		} catch (IOException | InterruptedException e) {
			// the phone went away
		}
	}

	private void call(Socket socket, DataInputStream in, OutputStream out, long callId, String username)
			throws IOException, InterruptedException {
		if (!charge(username, CALL_COST)) {
			send(out, end(callId, GsmMessages.IDS_CAUSE_LOW_BALANCE));
			return;
		}
		socket.setSoTimeout(STEP_MS);
		int[] steps = { GsmMessages.ECS_ASideDialing, GsmMessages.ECS_ASideRinging, GsmMessages.ECS_ASideAnswered,
				GsmMessages.ECS_BSideDialing, GsmMessages.ECS_BSideRinging, GsmMessages.ECS_BSideAnswered };
		for (int i = 0; i < steps.length; i++) {
			GsmMessages progress = message(GsmMessages.MT_CallProgress, callId);
			progress.tIE_CallProgress = new GsmMessages.cl_CallProgress();
			progress.tIE_CallProgress.iCallProgress = steps[i];
			if (i == 0) {
				progress.tIE_ChargeInfo = new GsmMessages.cl_ChargeInfo();
				progress.tIE_ChargeInfo.iASideSetupCharge = SETUP_A;
				progress.tIE_ChargeInfo.iASideTariff = TARIFF_A;
				progress.tIE_ChargeInfo.uiASideTariffInterval = INTERVAL;
				progress.tIE_ChargeInfo.iBSideSetupCharge = SETUP_B;
				progress.tIE_ChargeInfo.iBSideTariff = TARIFF_B;
				progress.tIE_ChargeInfo.uiBSideTariffInterval = INTERVAL;
			}
			send(out, progress);
			if (disconnectRequested(in)) {
				send(out, end(callId, GsmMessages.IDS_CAUSE_NORMAL_ASIDE));
				return;
			}
		}
		// the call is up until the other party hangs up, or the phone asks to end it
		for (int waited = 0; waited < CALL_MS; waited += STEP_MS) {
			if (disconnectRequested(in)) {
				send(out, end(callId, GsmMessages.IDS_CAUSE_NORMAL_ASIDE));
				return;
			}
		}
		send(out, end(callId, GsmMessages.IDS_CAUSE_NORMAL_BSIDE));
	}

	private boolean disconnectRequested(DataInputStream in) throws IOException {
		try {
			GsmMessages message = receive(in);
			return message == null || message.iMessageType == GsmMessages.MT_DisconnectRequest;
		} catch (SocketTimeoutException e) {
			return false;
		}
	}

	private void sms(OutputStream out, long callId, String username, String destination) throws IOException {
		GsmMessages result = end(callId, GsmMessages.IDS_CAUSE_INVALID_NUMBER_BSIDE);
		result.tIE_SmsDeliveryResult = new GsmMessages.cl_SmsDeliveryResult();
		if (!destination.isEmpty() && destination.chars().allMatch(Character::isDigit)) {
			if (!charge(username, SMS_COST)) {
				send(out, end(callId, GsmMessages.IDS_CAUSE_LOW_BALANCE));
				return;
			}
			result.tIE_EndCause = null;
			result.tIE_SmsDeliveryResult.bSuccess = true;
			result.tIE_SmsChargeInfo = new GsmMessages.cl_SmsChargeInfo();
			result.tIE_SmsChargeInfo.iTotalCost = SMS_COST;
		}
		send(out, result);
	}

	private synchronized boolean charge(String username, long cost) {
		if (balances.get(username) < cost) return false;
		balances.put(username, balances.get(username) - cost);
		return true;
	}

	private static GsmMessages message(int type, long callId) {
		GsmMessages message = new GsmMessages();
		message.iMessageType = type;
		message.Prepare_IE_RequestDetails(callId);
		return message;
	}

	private static GsmMessages end(long callId, int cause) {
		GsmMessages end = message(GsmMessages.MT_SessionEnd, callId);
		end.tIE_EndCause = new GsmMessages.cl_EndCause();
		end.tIE_EndCause.iEndCause = cause;
		return end;
	}

	private static void send(OutputStream out, GsmMessages message) throws IOException {
		StringBuffer data = new StringBuffer();
		message.Encode(data);
		GenericCoder.sendMessage(out, data);
	}

	// the next message frame; ready and dummy frames are passed over; null at the end of the stream
	private static GsmMessages receive(DataInputStream in) throws IOException {
		while (true) {
			int length = in.readInt();
			int kind = in.readByte();
			StringBuffer data = new StringBuffer();
			if (!GenericCoder.readMessage(in, data, length)) return null;
			if (kind == 3) {
				GsmMessages message = new GsmMessages();
				return message.Decode(data, "") ? message : null;
			}
		}
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
