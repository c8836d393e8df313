/*
 * Checked exception that the LongTooth calls throw when the start state is wrong.
 */
package xpod.longtooth;

public class LongToothException extends Exception {
	
    private static final long serialVersionUID = 4918306711226911379L;

    public LongToothException(String message) {
        super(message);
    }
}
