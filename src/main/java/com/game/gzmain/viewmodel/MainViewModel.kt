/*
 * A view model with no state or behaviour of its own.
 */
package com.game.gzmain.viewmodel

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel()
