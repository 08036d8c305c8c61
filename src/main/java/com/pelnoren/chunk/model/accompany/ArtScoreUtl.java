/*
 * Formats a score: a null type or a null or empty string yields null; Rank and Match append 分, and
 * Other returns it unchanged.
 */
package com.pelnoren.chunk.model.accompany;

import android.text.TextUtils;

public class ArtScoreUtl {
	public static String Resolve(String scoreStrValue,ResolveType type){
		String returnValue = null;
		if(type!= null&&!TextUtils.isEmpty(scoreStrValue)){
			returnValue = scoreStrValue;
			if(type == ResolveType.Rank||type == ResolveType.Match){
				returnValue = returnValue+"分";
			}
		}
		return returnValue;
	}
	public enum ResolveType{
		Rank,
		Match,
		Other
	}
}
