@file:JvmName("ViewModelExtensionsKt")

package bz.cyleria.libs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Получение инстанса viewModel с кэшированием
 */
fun <T : ViewModel> ViewModelProvider.getViewModel(clazz: Class<T>, key: String? = null): T =
    if (key != null) get(key, clazz) else get(clazz)
