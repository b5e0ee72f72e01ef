/*
 * Empty marker intent type with no fields or methods, serializable through Intent.
 */
package com.altemex.sdk.service.utils.nlu;

import java.io.Serializable;

public class NewsIntent implements Intent, Serializable {

}
