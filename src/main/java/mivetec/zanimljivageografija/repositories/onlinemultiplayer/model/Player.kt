/*
 * Participant in a room; every field has a default for Firestore mapping, and active starts true.
 */
package mivetec.zanimljivageografija.repositories.onlinemultiplayer.model

data class Player(
        val id: String = "",
        val name: String = "",
        val active: Boolean = true)
