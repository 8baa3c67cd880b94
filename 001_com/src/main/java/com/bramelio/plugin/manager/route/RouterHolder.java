/*
 * Keeps one Router instance, created when the class loads, in a static field that only this
 * package can reach.
 */
package com.bramelio.plugin.manager.route;

final class RouterHolder {

    /**
     * 路由表
     */
    static Router router = new Router();

}
