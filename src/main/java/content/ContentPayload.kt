package content

import wrappers.Wrapper

/** Built content: the wrapper's delegate is the platform's ContentInfo. */
class ContentPayload(val wrapper: Wrapper)
