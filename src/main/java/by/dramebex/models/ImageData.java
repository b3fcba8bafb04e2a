/*
 * Immutable image record with a body string, an extension, an optional url and a type.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageData {
	private final String body;
	private final String ext;
	private final String url;
	private final String type;

	public ImageData(String body, String ext, String url, String type) {
		// Body and type throw on null; ext and url may be null.
		Intrinsics.checkParameterIsNotNull(body, "body");
		Intrinsics.checkParameterIsNotNull(type, "type");
		this.body = body;
		this.ext = ext;
		this.url = url;
		this.type = type;
	}

	public final String getBody() {
		return this.body;
	}

	public final String getExt() {
		return this.ext;
	}

	public final String getType() {
		return this.type;
	}

	public final String getUrl() {
		return this.url;
	}

	// Uses the default value for every argument whose bit is set in mask.
	public ImageData(String body, String ext, String url, String type, int mask, DefaultConstructorMarker marker) {
		// Body has no mask bit and always passes through; for example mask 10 (bits 2 and 8) gives
		// ext "jpg" and type "image", while url keeps its argument.
		this(body, (mask & 2) != 0 ? "jpg" : ext, (mask & 4) != 0 ? null : url, (mask & 8) != 0 ? "image" : type);
	}
}
