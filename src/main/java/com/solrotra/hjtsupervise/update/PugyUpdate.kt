/*
 * Declares an empty singleton object that has no state or behavior.
 */
package com.solrotra.hjtsupervise.update

object PugyUpdate {

}
