/*
 * Converts a job definition file into rendered YAML. The file is read once to learn its version,
 * then read again into the matching versioned DSL model. That model is validated, converted into a
 * template configuration and validated again. The template configuration is then rendered through
 * the Mustache template held by the decoder, and the text is returned as a UTF-8 stream.
 */
package com.appdynamics.analytics.agent.pipeline.dynamic;

import com.appdynamics.analytics.log.shared.dynamic.DslConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.DslConfigurationV2;
import com.appdynamics.analytics.log.shared.dynamic.GenericJobConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.TemplateConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.TemplateConfigurationV2;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.appdynamics.common.util.configuration.CommonReader;
import com.github.mustachejava.Mustache;
import com.google.common.base.Charsets;
import com.google.common.base.Throwables;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class JobConfigurationDecoder {

  /**
   * Template that every call to toYml renders against the configuration object built from the job
   * file.
   */
  final Mustache mustache;

  JobConfigurationDecoder(Mustache mustache) {
    this.mustache = mustache;
  }

  /**
   * IOExceptions from reading or rendering are rethrown unchecked through Throwables.propagate, so
   * callers see no checked exception.
   */
  InputStream toYml(File jobFile) {
    try {
      Object templateConfig = decodeStep1(jobFile);
      log.debug("File [{}] was used to produce\n{}", jobFile.getAbsolutePath(), templateConfig);
      final String yml = decodeStep2(templateConfig);
      return new ByteArrayInputStream(yml.getBytes(Charsets.UTF_8));
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * Returns either a TemplateConfiguration or a TemplateConfigurationV2, typed as Object, so
   * decodeStep2 accepts any model the template can read.
   */
  static Object decodeStep1(File jobFile) throws IOException {
    // first stage is to do a dummy read of just the base and determine what version we have. Then
    // as appropriate for the version, we instantiate the transformation of a subsequent level.
    final GenericJobConfiguration generic =
        Reader.DEFAULT_YAML_MAPPER.readValue(jobFile, GenericJobConfiguration.class);
    switch (generic.getVersion()) {
      case 1:
        { // do default version 1 stuff with this configuration
          final DslConfiguration configV1 =
              Reader.DEFAULT_YAML_MAPPER.readValue(jobFile, DslConfiguration.class);
          // Validating both the raw DSL and the converted template makes bad input fail here,
          // before any rendering happens.
          CommonReader.validate(configV1);
          final TemplateConfiguration template = TemplateConfiguration.from(configV1);
          CommonReader.validate(template);
          return template;
        }
      case 2:
        { // do v2
          final DslConfigurationV2 configV2 =
              Reader.DEFAULT_YAML_MAPPER.readValue(jobFile, DslConfigurationV2.class);
          CommonReader.validate(configV2);
          final TemplateConfigurationV2 template = TemplateConfigurationV2.from(configV2);
          CommonReader.validate(template);
          return template;
        }
      // Any version other than 1 or 2, for example 3, throws IllegalArgumentException with that
      // version in the message.
      default:
        throw new IllegalArgumentException(
            "The current job configuration version is ["
                + generic.getVersion()
                + "] but the supported versions are [1] or [2]");
    }
  }

  private <T> String decodeStep2(T templateInput) throws IOException {
    try (StringWriter transformedYmlWriter = new StringWriter()) {
      // Flushing before toString ensures all rendered output is in the writer's buffer.
      mustache.execute(transformedYmlWriter, templateInput).flush();
      return transformedYmlWriter.toString();
    }
  }
}
