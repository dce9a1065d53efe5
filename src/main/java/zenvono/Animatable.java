/*
 * Contract for elements redrawn against a reference point and clip size, advanced by tick.
 */
package zenvono;

public interface Animatable {
	/**
	 * Does nothing and never requests auto-reset.
	 */
	public static final Animatable NOOP_TOKEN = new Animatable() {

		public final void reset() {
		}

		public final void refresh(int xRef,int yRef,int clipw,int cliph) {
		}

		public final void tick() {
		}

		public final boolean needAutoReset() {
			return false;
		}
		
	};
	
	void refresh(int xRef,int yRef,int clipw,int cliph);
	void tick();
	void reset();
	boolean needAutoReset();
}
