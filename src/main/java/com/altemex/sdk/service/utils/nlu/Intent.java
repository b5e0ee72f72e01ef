/*
 * Serializable marker interface for intents, with an empty nested NullIntent implementation.
 */
package com.altemex.sdk.service.utils.nlu;

import java.io.Serializable;

public interface Intent extends Serializable {

	public class NullIntent implements Intent {
	}

}
