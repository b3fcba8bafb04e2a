/*
 * Creates the lot create view model on demand. It reads the fragment's arguments through
 * ArgsHolder and gets the model from the owner's store under the key taken from those arguments.
 */
package by.dramebex.lot.create

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import c3.LotCreateViewModel
import r4.ArgsHolder
import r4.SavedArgs
import r4.provideViewModel

class ViewModelFactory(private val owner: ViewModelStoreOwner, private val fragment: LotCreateBaseFragment) : () -> ViewModel {

    override fun invoke(): ViewModel {
        val args = ArgsHolder()
        args.read(fragment.requireArguments())
        return provideViewModel(ViewModelProvider(owner, SavedArgs(args.id, args.args)), LotCreateViewModel::class.java, args.key)
    }
}
