/* Stand-in: XXPermissions' OnPermissionCallback under the shortened name the app calls it by. */
package com.hjq.permissions;

public interface e_2 extends OnPermissionCallback {}
