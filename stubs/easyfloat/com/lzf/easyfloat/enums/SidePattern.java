/* Stand-in for EasyFloat's SidePattern (com.lzf.easyfloat.enums, not served): the side a float window sits at. */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT, LEFT, RIGHT, TOP, BOTTOM
}
