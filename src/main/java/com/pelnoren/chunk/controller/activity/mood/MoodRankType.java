/*
 * Groups the rank type keys as string constants, with an annotation for fields, methods or
 * parameters that hold one.
 */
package com.pelnoren.chunk.controller.activity.mood;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface MoodRankType {
	String CHORUS = "chorus";
	String MV = "mv";
	String PARTY = "party";
	String NOTATION = "notation";
	String REGION = "region";

	@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER
	})
	@interface MoodRankTypeDef {
	}
}
