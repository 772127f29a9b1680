package app.dictionary2;

/** A running download, handed to its listener so that it can be cancelled. */
public interface ProgressListener {
	void cancel();
}
