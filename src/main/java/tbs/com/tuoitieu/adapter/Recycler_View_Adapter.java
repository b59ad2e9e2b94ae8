/*
 * Declares an empty class in the adapter package, with no members.
 */
package tbs.com.tuoitieu.adapter;

public class Recycler_View_Adapter {
}
