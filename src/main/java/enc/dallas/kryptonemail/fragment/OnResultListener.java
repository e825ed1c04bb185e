/*
 * Callback interface with one method that takes a String input.
 */
package enc.dallas.kryptonemail.fragment;

interface OnResultListener {
    void onResult(String input);
}
