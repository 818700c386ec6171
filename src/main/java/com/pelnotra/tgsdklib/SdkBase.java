package com.pelnotra.tgsdklib;

/**
 * Base of the SDK's shared state holders (AdStore).
 */
public class SdkBase {
}
