package tbs.com.tuoitieu.picker;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Từ chối thay đổi làm số có nhiều chữ số trước hoặc sau dấu thập phân hơn cho phép.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final String pattern;

    public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
        pattern = "[0-9]{0," + digitsBefore + "}(\\.[0-9]{0," + digitsAfter + "})?";
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return result.matches(pattern) ? null : "";
    }
}
