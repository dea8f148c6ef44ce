/*
 * Holds an optional data object with a next-page flag, a count and a nullable list of materials,
 * each an id, name and URL.
 */
package com.lanlatec.ttmj.network.entity

class MagicFaceResourceEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var isHasNextPage = false
        var magicFaceMaterialCount = 0
        var magicFaceMaterialList: List<MagicFaceMaterialList>? = null

        class MagicFaceMaterialList {
            var id = 0
            var materialName: String = ""
            var materialUrl: String = ""
        }
    }
}
