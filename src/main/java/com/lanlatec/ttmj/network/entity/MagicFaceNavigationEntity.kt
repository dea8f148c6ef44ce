/*
 * Holds an optional data object with a nullable list of items. Each item has an id, name, image
 * URL and swapParts string, plus its own nullable list of materials with ids, limit, type, name
 * and URL.
 */
package com.lanlatec.ttmj.network.entity

class MagicFaceNavigationEntity : BaseEntity() {
    var data: Data? = null

    class Data {
        var itemList: List<ItemList>? = null

        class ItemList {
            var id = 0
            var materialList: List<MaterialList>? = null
            var name: String = ""
            var imgUrl: String = ""
            var swapParts: String = ""

            class MaterialList {
                var faceNavigationId = 0
                var id = 0
                var limitNum = 0
                var materialType = 0
                var name: String = ""
                var materialUrl: String = ""
            }
        }
    }
}
