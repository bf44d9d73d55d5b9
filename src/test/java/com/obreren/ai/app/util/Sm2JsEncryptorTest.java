/*
 * Generates a fresh SM2 key pair on the sm2p256v1 curve and publishes its public key through the
 * recorder.sm2.publicKey system property. It then runs Sm2JsEncryptor with a different caller key.
 * The hex output is checked for the length of a C1C3C2 ciphertext without the 04 prefix, then
 * decrypted with the private key, which shows the property's key was the one used. The results are
 * read right after encrypt returns, so the test relies on the callback having fired by then.
 */
package com.obreren.ai.app.util;

import static org.junit.Assert.assertEquals;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

@RunWith(RobolectricTestRunner.class)
public class Sm2JsEncryptorTest {

    @Test
    public void keyInTheSettingIsUsedAndItsPrivateKeyDecryptsTheC1C3C2HexBack() throws Exception {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(
                new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH()), new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // Uncompressed point encoding is 04 followed by 32-byte X and 32-byte Y: 65 bytes, or 130
        // hex characters.
        String publicKeyHex = Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));
        // out[0] receives the ciphertext hex and out[1] an error message; only out[0] is asserted,
        // so an error shows up as a null pointer at the length check.
        String[] out = new String[2];
        // The server's key named by the setting replaces the key the caller gives.
        String setting = System.getProperty("recorder.sm2.publicKey");
        System.setProperty("recorder.sm2.publicKey", publicKeyHex);
        try {
        new Sm2JsEncryptor(RuntimeEnvironment.getApplication()).encrypt("SN-0042 设备", "given-key", new Sm2JsEncryptor.EncryptCallback() {
            @Override
            public void onEncrypted(String encryptedData) {
                out[0] = encryptedData;
            }

            @Override
            public void onError(String errorMessage) {
                out[1] = errorMessage;
            }
        });
        } finally {
            // Restores the earlier value, or removes the property if it was unset, so this key
            // does not carry into later tests in the same JVM.
            if (setting == null) {
                System.clearProperty("recorder.sm2.publicKey");
            } else {
                System.setProperty("recorder.sm2.publicKey", setting);
            }
        }

        byte[] plain = "SN-0042 设备".getBytes(StandardCharsets.UTF_8);
        // C1 without 04 (64 bytes) + C3 (32) + C2 (plain length), as hex.
        assertEquals(2 * (64 + 32 + plain.length), out[0].length());
        // The mode must match the order the encryptor emits; BouncyCastle's SM2Engine defaults to
        // C1C2C3.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, pair.getPrivate());
        // The engine expects C1 as a full uncompressed point, so the 04 marker missing from the
        // output is put back before decryption.
        byte[] cipher = Hex.decode("04" + out[0]);
        assertEquals("SN-0042 设备", new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8));
    }
}
