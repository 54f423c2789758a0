/*
 * Holds one decoded flag, false when the response omits coincidence.
 */
package com.dalvinor.datingly.data.remote.responses;

public class CoincidenceResponse {

    private boolean coincidence;

    public boolean isCoincidence() {
        return coincidence;
    }
}
