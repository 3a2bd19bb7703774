// Stand-in for the push SDK's command result (com.igexin.sdk, not served by any public registry).
// The app only logs it; the stand-in never sends one.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
