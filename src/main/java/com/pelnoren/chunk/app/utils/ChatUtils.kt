/*
 * Trims whitespace from a chat message but keeps trailing characters that fall inside a mention
 * range.
 */
package com.pelnoren.chunk.app.utils

import com.pelnoren.chunk.model.room.AtUserEntity

class ChatUtils {

	companion object{

		@JvmStatic
		fun trimChatMessageContent(content: CharSequence?, atInfo: List<AtUserEntity>?): CharSequence? {
			if (content.isNullOrEmpty() || atInfo.isNullOrEmpty()) {
				return content?.trim() ?: ""
			}

			var atMaxEndIndex = 0
			atInfo.forEach {
				if (it.endIndex > atMaxEndIndex) {
					atMaxEndIndex = it.endIndex
				}
			}

			var last = content.length
			var first = 0

			while(first < last && content[first] <= ' '){
				first++
			}

			// Trailing characters at or below ' ' are cut only past the largest endIndex, so for
			// "@Bob " with endIndex 5 the space stays; leading whitespace is cut regardless.
			while(first < last && content[last - 1] <= ' ' && last > atMaxEndIndex){
				last--
			}

			if(first > 0 || last < content.length){
				return content.subSequence(first,last)
			}

			return content
		}
	}

}
