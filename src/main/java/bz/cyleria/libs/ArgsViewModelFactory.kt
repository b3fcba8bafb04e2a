package bz.cyleria.libs

/** The factory of ViewModels built from a key or from arguments, under the name some callers use. */
typealias ArgsViewModelFactory = ViewModelFactory
