/*
 * A member chat message that also carries a URI string for a local bitmap. Its Builder always
 * builds from the collected fields through the system-sender room constructor.
 */
package com.pelnoren.chunk.app.im.message;

public class MemberChatWithLocalBitmapMessage extends MemberChatMessage {
	private final String uri;
	protected MemberChatWithLocalBitmapMessage(Builder builder) {
		super(builder);
		this.uri = builder.uri;
	}

	public String getUri() {
		return this.uri;
	}
	public static class Builder extends MemberChatMessage.Builder {
		private final String uri;

		public Builder(String roomId, String roomCode, String roomType, long sendTime, CharSequence message,
				int messageType, String uri) {
			super(roomId, roomCode, roomType, sendTime, message, messageType);
			this.uri = uri;
		}

		@Override
		public MemberChatWithLocalBitmapMessage build() {
			MemberChatWithLocalBitmapMessage message = new MemberChatWithLocalBitmapMessage(this);

			return message;
		}
	}
}
