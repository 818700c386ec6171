// Stand-in for the Cocos2d-x engine's JavaScript bridge. There is no JavaScript engine here: each
// script is printed to standard output, one line each, so a run shows what the app told the game.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        System.out.println(script);
    }
}
