package com.pelnoren.chunk.app.tools.hint.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefaultLocalEnumTest {

    /** The AI like and dislike ids resolve to their own bundled animations, not the party home's. */
    @Test
    public void aiLikeIdsResolveToTheirOwnAnimations() {
        assertEquals(DefaultLocalEnum.AI_LIKE, DefaultLocalEnum.look(UnsynchronizedAnimationId.AI_LIKE));
        assertEquals(DefaultLocalEnum.AI_DISK_LIKE, DefaultLocalEnum.look(UnsynchronizedAnimationId.AI_DISK_LIKE));
    }
}
