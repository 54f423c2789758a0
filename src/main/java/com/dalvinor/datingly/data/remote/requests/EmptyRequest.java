/*
 * A body with no fields, which Gson serializes as an empty JSON object.
 */
package com.dalvinor.datingly.data.remote.requests;

public class EmptyRequest {
    public EmptyRequest() {
    }

}
