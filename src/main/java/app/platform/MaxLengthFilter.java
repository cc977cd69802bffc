package app.platform;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.prisario.audio.R;

/**
 * Input filter that enforces a maximum character count and shows a toast
 * when the limit is hit. Also handles surrogate pairs correctly.
 *
 * 输入过滤器：限制最大字符数，超出时显示提示。正确处理代理对字符。
 */
public class MaxLengthFilter implements InputFilter {
	
	public final int maxLength;
	public final Context context;
	
	@Override
	public CharSequence filter(CharSequence chars, int start, int end, Spanned current, int dstart, int dend) {
		// Room left after dropping the replaced range. E.g. max 10, current 8, replacing 2
		// characters leaves 4.
		int maxTail = maxLength - (current.length() - (dend - dstart));
		if (maxTail <= 0) {
			ToastUtils.show(context, Toast.LENGTH_SHORT, context.getString(R.string.edit_text_limit, maxLength));
			return "";
		}
		if (maxTail >= end - start) {
			return null; // accept original
		}
		int trimEnd = start + maxTail;
		// Never splits a surrogate pair: a cut ending on a high surrogate drops it. If nothing
		// then remains, the input is rejected.
		if (Character.isHighSurrogate(chars.charAt(trimEnd - 1)) && --trimEnd == start) {
			return "";
		}
		return chars.subSequence(start, trimEnd);
	}
	
	/**
	 * @param context Used by show toast
	 * @param maxLength The max length of Edittext
	 */
	public MaxLengthFilter(Context context, int maxLength) {
		this.maxLength = maxLength;
		this.context = context;
	}
}
