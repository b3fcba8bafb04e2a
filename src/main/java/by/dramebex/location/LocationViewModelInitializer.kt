/*
 * Builds a LocationViewModel for the owner through ViewModelProvider, using a ViewModelFactory fed
 * by a new NavArgs' key and extras and looking it up under that NavArgs' tag.
 */
package by.dramebex.location

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import bz.cyleria.libs.NavArgs
import bz.cyleria.libs.ViewModelFactory
import bz.cyleria.libs.getViewModel

internal class LocationViewModelInitializer(private val owner: ViewModelStoreOwner) : () -> LocationViewModel {
    override fun invoke(): LocationViewModel {
        val args = NavArgs()
        return ViewModelProvider(owner, ViewModelFactory(args.key, args.extras))
            .getViewModel(LocationViewModel::class.java, args.tag)
    }
}
