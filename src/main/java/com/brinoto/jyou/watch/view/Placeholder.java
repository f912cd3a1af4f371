/*
 * Empty package-private class with no fields or methods.
 */
package com.brinoto.jyou.watch.view;

class Placeholder {
}
