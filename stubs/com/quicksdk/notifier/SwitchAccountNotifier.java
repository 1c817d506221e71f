/*
 * Stand-in for the QuickSDK host's switch-account notifier: a login notifier.
 */
package com.quicksdk.notifier;

public interface SwitchAccountNotifier extends LoginNotifier {
}
