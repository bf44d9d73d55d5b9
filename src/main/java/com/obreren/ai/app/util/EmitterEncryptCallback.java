/*
 * Adapts Sm2JsEncryptor.EncryptCallback to an RxJava SingleEmitter. The encrypted text becomes the
 * success value, and an error message becomes a Throwable.
 */
package com.obreren.ai.app.util;

import io.reactivex.rxjava3.core.SingleEmitter;

public class EmitterEncryptCallback implements Sm2JsEncryptor.EncryptCallback {

    private final SingleEmitter<String> emitter;

    public EmitterEncryptCallback(SingleEmitter<String> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onEncrypted(String encryptedData) {
        emitter.onSuccess(encryptedData);
    }

    @Override
    public void onError(String errorMessage) {
        // tryOnError drops the error if the subscriber is already disposed, instead of sending it
        // to the global error handler.
        emitter.tryOnError(new Throwable(errorMessage));
    }
}
