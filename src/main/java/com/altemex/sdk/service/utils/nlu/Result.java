/*
 * Serializable marker interface for results, with an empty nested NullResult implementation.
 */
package com.altemex.sdk.service.utils.nlu;

import java.io.Serializable;

public interface Result extends Serializable {

    public class NullResult implements Result {
    }

}
