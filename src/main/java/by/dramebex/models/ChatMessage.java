/*
 * Immutable chat message holding a document id, a numeric id, a sender id, a payload string, a
 * creation time, a read flag and a type string.
 */
package by.dramebex.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChatMessage {
	public static final Companion Companion;
	/**
	 * Named type values; the type field is stored unchecked and may be null.
	 */
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_PROMO = "promo";
	public static final String TYPE_TEXT = "text";
	private final String documentId;
	private final long id;
	/**
	 * Sender is a plain long id, not a User object.
	 */
	private final long sender;
	private final String data;
	private final int createdAt;
	private final boolean read;
	private final String type;

	/**
	 * Only documentId throws on null; data and type may be null.
	 */
	public ChatMessage(String documentId, long id, long sender, String data, int createdAt, boolean read, String type) {
		Intrinsics.checkParameterIsNotNull(documentId, "documentId");
		this.documentId = documentId;
		this.id = id;
		this.sender = sender;
		this.data = data;
		this.createdAt = createdAt;
		this.read = read;
		this.type = type;
	}

	public final int getCreatedAt() {
		return this.createdAt;
	}

	public final String getData() {
		return this.data;
	}

	public final String getDocumentId() {
		return this.documentId;
	}

	public final long getId() {
		return this.id;
	}

	public final boolean getRead() {
		return this.read;
	}

	public final long getSender() {
		return this.sender;
	}

	public final String getType() {
		return this.type;
	}

	static {
		// Builds the single stateless companion when the class loads.
		Companion = new Companion((DefaultConstructorMarker) null);
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

}
