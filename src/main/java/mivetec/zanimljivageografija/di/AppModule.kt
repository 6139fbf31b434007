/*
 * Lazily creates one shared OnlineMultiPlayerRepositoryImpl and returns that same instance on
 * every later call.
 */
package mivetec.zanimljivageografija.di

import mivetec.zanimljivageografija.repositories.onlinemultiplayer.OnlineMultiPlayerRepository
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.OnlineMultiPlayerRepositoryImpl

object AppModule {

    @Volatile
    private var onlineMultiPlayer: OnlineMultiPlayerRepository? = null

    @JvmStatic
    fun provideOnlineMultiPlayerRepository(): OnlineMultiPlayerRepository {

        // Double-checked locking: the inner check stops two threads that both saw null from each
        // creating an instance, and @Volatile makes the assignment visible to other threads.
        if (onlineMultiPlayer == null) {
            synchronized(this) {
                if (onlineMultiPlayer == null) {
                    onlineMultiPlayer =
                        OnlineMultiPlayerRepositoryImpl()
                }
            }
        }
        return onlineMultiPlayer as OnlineMultiPlayerRepository
    }
}
