/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry): the parameters handed to each SDK call.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
