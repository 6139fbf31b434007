/*
 * Round settings shared by a room: letters to play, category numbers and a time value.
 */
package mivetec.zanimljivageografija.repositories.onlinemultiplayer.model

data class GameConfiguration(val letters: List<String> = emptyList(),
                             val categories: List<Int> = emptyList(),
                             val time: Int = 0)
