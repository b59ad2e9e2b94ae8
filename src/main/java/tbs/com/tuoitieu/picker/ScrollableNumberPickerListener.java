/*
 * Package-private callback interface whose single method receives one picked integer.
 */
package tbs.com.tuoitieu.picker;

interface ScrollableNumberPickerListener {
    void onNumberPicked(int number);
}
