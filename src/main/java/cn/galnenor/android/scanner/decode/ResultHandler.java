/*
 * Wraps a parsed barcode result and gives back its display text with carriage returns removed,
 * along with its result type.
 */
package cn.galnenor.android.scanner.decode;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

public class ResultHandler {
	
	private ParsedResult result;

	public ResultHandler(ParsedResult result) {
		this.result = result;
	}

	public CharSequence getDisplayContents() {
		String contents = result.getDisplayResult();
		// Only \r is removed, so \r\n becomes \n and the line breaks survive.
		contents = contents.replace("\r", "");
		return contents;
	}

	public final ParsedResultType getType() {
		return result.getType();
	}
}
