/*
 * Callback that receives the consent dialog's choice as an integer result code.
 */
package com.torneto.snakeonscreen.gdpr;

public interface ConsentListener {
    void onConsentResult(int result);
}
