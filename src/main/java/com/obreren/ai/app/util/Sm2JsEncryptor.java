package com.obreren.ai.app.util;

import android.content.Context;

import com.obreren.ai.app.data.network.RestAPI;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * SM2 public-key encryption (curve sm2p256v1, SM3 digest) giving the same output as the JS
 * sm-crypto library's doEncrypt default: lowercase hex of C1C3C2, where C1 is X||Y without the 04
 * prefix. Input is the UTF-8 bytes of data; the public key is hex 04||X||Y. The callback runs
 * synchronously on the calling thread.
 */
public class Sm2JsEncryptor {

    public interface EncryptCallback {
        void onEncrypted(String encryptedData);

        void onError(String errorMessage);
    }

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    // The context is not needed by the pure-Java engine; callers pass one.
    public Sm2JsEncryptor(Context context) {
    }

    public void encrypt(String data, String publicKeyHex, EncryptCallback callback) {
        publicKeyHex = RestAPI.sm2PublicKey(publicKeyHex);
        String result;
        try {
            ECPublicKeyParameters key = new ECPublicKeyParameters(
                    CURVE.getCurve().decodePoint(Hex.decode(publicKeyHex)), DOMAIN);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            byte[] cipher = engine.processBlock(plain, 0, plain.length);
            // Drop the leading 04 of the uncompressed C1 point.
            result = Hex.toHexString(cipher, 1, cipher.length - 1);
        } catch (Exception e) {
            callback.onError(e.getMessage());
            return;
        }
        callback.onEncrypted(result);
    }
}
