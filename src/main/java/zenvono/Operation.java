package zenvono;

//A piece of work that the OperationsQueue runs on its own thread
public interface Operation {
	public void execute();
}
