/*
 * Orders CodecInfoProfile objects by ascending index, and on equal index puts the higher profile
 * level first. Arguments of any other type fail with ClassCastException at the casts.
 */
package com.mc.codec;

import java.util.Comparator;

public class CodecPriorityComparator implements Comparator {

    public CodecPriorityComparator( final CodecProfileSelector selector ) {
    }

    @Override
    public int compare( final Object lhs, final Object rhs ) {
        CodecProfileSelector.CodecInfoProfile info0 = ( CodecProfileSelector.CodecInfoProfile ) lhs;
        CodecProfileSelector.CodecInfoProfile info1 = ( CodecProfileSelector.CodecInfoProfile ) rhs;
        int compare = Integer.compare( info0.index, info1.index );
        if( compare == 0 )
            compare = Integer.compare( info1.profileLevel.level, info0.profileLevel.level );
        return compare;
    }
}
