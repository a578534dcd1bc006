// Stand-in for NeoForge's ModConfigSpec: builds the spec of a config file, hands the TOML file and
// the checking and correcting of its values to night-config, and serves the loaded values.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    static {
        // The file lists the options in the order they are defined
        Config.setInsertionOrderPreserved(true);
    }

    private final ConfigSpec spec = new ConfigSpec();
    private final Map<List<String>, String> comments = new HashMap<>();
    private CommentedConfig config;

    /**
     * Loads the file: writes it from the spec when missing, puts each value that fails its check back
     * to its default with a warning, saves it corrected, and serves its values from then on.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build();
        loaded.load();
        spec.correct(loaded, (action, path, incorrect, corrected) -> {
            // A missing value is added quietly; a wrong one is warned of
            if (incorrect != null) {
                LOGGER.warn("Incorrect value {} for {} in {}, corrected to {}", incorrect, String.join(".", path), file, corrected);
            }
        });
        comments.forEach(loaded::setComment);
        loaded.save();
        config = loaded;
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> path = new ArrayList<>();
        private String comment;

        /**
         * Sets the comment of the next section or option.
         */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * The key names the next option on a client's config screen, which a server has none of.
         */
        public Builder translation(String key) {
            return this;
        }

        /**
         * Opens a section: the options defined until pop() go in it.
         */
        public Builder push(String section) {
            path.add(section);
            takeComment(List.copyOf(path));
            return this;
        }

        /**
         * Closes the section opened last.
         */
        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * Defines a true/false option.
         */
        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(spec, add(name, at -> spec.spec.defineOfClass(at, defaultValue, Boolean.class)));
        }

        /**
         * Defines a whole-number option within min and max.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return new IntValue(spec, add(name, at -> spec.spec.defineInRange(at, defaultValue, min, max)));
        }

        /**
         * Defines a long option within min and max.
         */
        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            // TOML reads a small whole number as an Integer, so either width passes the check
            Predicate<Object> inRange = value -> (value instanceof Integer || value instanceof Long)
                    && ((Number) value).longValue() >= min && ((Number) value).longValue() <= max;
            return new LongValue(spec, add(name, at -> spec.spec.define(at, defaultValue, inRange)));
        }

        /**
         * Defines a list option whose every element passes elementValidator.
         */
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return new ConfigValue<>(spec, add(name, at -> spec.spec.defineList(at, defaultValue, elementValidator)));
        }

        /**
         * Builds the options with the given constructor and returns them with their spec.
         */
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            return Pair.of(consumer.apply(this), spec);
        }

        private List<String> add(String name, Consumer<List<String>> definition) {
            List<String> at = new ArrayList<>(path);
            at.add(name);
            definition.accept(at);
            takeComment(at);
            return at;
        }

        private void takeComment(List<String> at) {
            if (comment != null) {
                spec.comments.put(at, comment);
            }
            comment = null;
        }
    }

    public static class ConfigValue<T> {
        final ModConfigSpec spec;
        final List<String> path;

        ConfigValue(ModConfigSpec spec, List<String> path) {
            this.spec = spec;
            this.path = path;
        }

        /**
         * The value loaded from the file; the spec must be registered first.
         */
        public T get() {
            return spec.config.get(path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec spec, List<String> path) {
            super(spec, path);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ModConfigSpec spec, List<String> path) {
            super(spec, path);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(ModConfigSpec spec, List<String> path) {
            super(spec, path);
        }

        @Override
        public Long get() {
            return spec.config.<Number>get(path).longValue();
        }
    }
}
