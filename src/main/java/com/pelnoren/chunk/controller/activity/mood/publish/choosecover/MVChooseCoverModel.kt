/*
 * An empty model that adds nothing to IModel, which itself declares no members.
 */
package com.pelnoren.chunk.controller.activity.mood.publish.choosecover

class MVChooseCoverModel : MVChooseCoverConsole.IModel
