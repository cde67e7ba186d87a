// Stand-in for brigadier's Suggestions (host library, not rebuilt): the completions offered for the input.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
