/*
 * Adds to ExtendServiceComponent one nullable ReactHelperProtocol field, null until something
 * assigns it.
 */
package sdk.proxy.component

import com.dratetor.router.component.ExtendServiceComponent
import com.dratetor.router.protocol.function.react.ReactHelperProtocol

/**
 * The React Native bundle's component; the router sets its RN host when the app starts.
 */
class CodePushComponent : ExtendServiceComponent() {
    var reactHelperProtocol: ReactHelperProtocol? = null
}
