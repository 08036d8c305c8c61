/*
 * Integer codes for the location status delivered with region data; the IntDef restricts annotated
 * ints to these four.
 */
package com.pelnoren.chunk.controller.popup.mood.rank;

import androidx.annotation.IntDef;

public interface Location {

    int LOCATION_NOT_PERMISSION = 0;

    int LOCATION_ING = 1;

    int LOCATION_SUCCESS = 2;

    int LOCATION_FAIL = 3;

    @IntDef({LOCATION_NOT_PERMISSION, LOCATION_ING, LOCATION_SUCCESS, LOCATION_FAIL})
    @interface def {

    }
}
