/*
 * Declares another empty final class, with no fields or methods.
 */
package com.cocos.game.util;

public final class UtilityHolderB {
}
