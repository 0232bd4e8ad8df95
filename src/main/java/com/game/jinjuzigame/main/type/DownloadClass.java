/*
 * Empty public class with no fields, methods or state.
 */
package com.game.jinjuzigame.main.type;

public class DownloadClass {
}
