/*
 * Form request type with a plain builder. build wraps the builder's fields in a new request, with
 * no pooling and no extra checks.
 */
package com.pelnoren.http.request;

public final class HcAnalysisFormRequest extends AbstractRequest {
    HcAnalysisFormRequest(AbstractRequest.AbstractBuilder builder) {
        super(builder);
    }

    public static class RequestBuilder extends AbstractRequest.AbstractBuilder<HcAnalysisFormRequest, RequestBuilder> {
        @Override
        protected RequestBuilder getSub() {
            return this;
        }

        @Override
        public HcAnalysisFormRequest build() {
            return new HcAnalysisFormRequest(this);
        }
    }
}
