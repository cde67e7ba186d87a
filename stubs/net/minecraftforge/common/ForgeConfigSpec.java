// Stand-in for Forge's ForgeConfigSpec (host API, not rebuilt): a TOML config file through
// night-config, with defaults written for missing values and out-of-range values reset.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.minecraftforge.fml.config.IConfigSpec;
import org.apache.commons.lang3.tuple.Pair;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    @Override
    public void load(Path file) {
        file.toFile().getParentFile().mkdirs();
        CommentedFileConfig fileConfig = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        if (file.toFile().exists()) {
            fileConfig.load();
        }
        for (ConfigValue<?> value : values) {
            Object stored = fileConfig.get(value.path);
            if (stored == null || !value.validator.test(stored)) {
                fileConfig.set(value.path, value.defaultValue);
            }
            if (value.comment != null) {
                // Only the builder's comment is written, where Forge also adds a range line for
                // ranged values.
                fileConfig.setComment(value.path, " " + value.comment);
            }
        }
        this.config = fileConfig;
        save();
    }

    public void save() {
        if (config != null) {
            config.save();
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String path) {
            // The name is kept as one level, where Forge splits a dotted name into several levels.
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            // Popping with nothing pushed throws IndexOutOfBoundsException here, where Forge
            // throws IllegalArgumentException.
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, v -> defaultValue.getClass().isInstance(v)));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            ForgeConfigSpec spec = new ForgeConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return Pair.of(result, spec);
        }

        private <T, V extends ConfigValue<T>> V add(V value) {
            ConfigValue<T> entry = value;
            List<String> path = new ArrayList<>(currentPath);
            path.add(entry.name);
            entry.path = path;
            entry.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String name;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private List<String> path;
        private String comment;
        private ForgeConfigSpec spec;

        ConfigValue(String name, T defaultValue, Predicate<Object> validator) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        /** The file's value once the spec is loaded, the default before. */
        public T get() {
            if (spec == null || spec.config == null) {
                return defaultValue;
            }
            return convert(spec.config.get(path));
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object stored) {
            return (T) stored;
        }

        public void set(T value) {
            // Before the spec is loaded the value is dropped here, where Forge throws instead.
            if (spec != null && spec.config != null) {
                spec.config.set(path, value);
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) {
            super(name, defaultValue, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String name, int defaultValue, int min, int max) {
            super(name, defaultValue, v -> v instanceof Number n && n.longValue() >= min && n.longValue() <= max);
        }

        @Override
        protected Integer convert(Object stored) {
            return ((Number) stored).intValue();
        }
    }
}
