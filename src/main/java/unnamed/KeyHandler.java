/*
 * Callback that receives a single key as a byte code.
 */
package unnamed;

interface KeyHandler {
    void onKey(byte key);
}
