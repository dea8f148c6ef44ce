/* Stand-in: XXPermissions' OnPermissionPageCallback under the shortened name the app calls it by. */
package com.hjq.permissions;

public interface f_2 extends OnPermissionPageCallback {}
